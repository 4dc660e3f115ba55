/*
 * Builds and runs a stock-and-flow model of people adopting a product with a free and a paid tier,
 * plus a cash reserve that paying users fill and infrastructure cost drains. run puts five people
 * stocks, their flows and the reserve into one diagram on a fresh engine, then advances it week by
 * week for a year and prints reserves, income, expenses and each people stock. Rates come from
 * Parameters, read once before the flows are built, except the two money constants fixed in run.
 * main supplies one set of values.
 */
package ca.welmeto.models;

import ca.welmeto.indes.Engine;
import ca.welmeto.indes.abm.Agent;
import ca.welmeto.indes.sd.SDDiagram;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FreemiumBassDiffusion {
    /**
     * Set by run, and each call replaces it with a new engine.
     */
    private Engine engine;

    private final Parameters parameters;

    public void run(){
        engine = new Engine();

        final Agent root = new Agent(engine);
        engine.setRoot(root);

        // Engine time is in months: Day is 1/30 of a month, and dt is a hundredth of a day, or
        // 1/3000 of a month.
        final double Month = 1.0;
        final double Day = Month / 30.0;

        final String PotentialAdopters = "PotentialAdopters";
        final String FreeSkeptical = "FreeSkeptical";
        final String FreeForever = "FreeForever";
        final String PaidSkeptical = "PaidSkeptical";
        final String PaidForever = "PaidForever";

        final String fTryFree = "trying free";
        final String fFreeForever = "free will always be fine";
        final String fAbandonFree = "product not for me";
        final String fTryPaid = "trying paid";
        final String fPaidForever = "how did I live without this?";
        final String fAbandonPaidRevertToFree = "returning to free forever";

        final double dt = Day / 100.0;

        final SDDiagram<Double> model = root.addSDDiagram("Freemium Bass Adoption", dt);
                  // PaidForever starts at 2 because the try-free rate is proportional to
                  // TotalAdopters; if every adopter stock were zero, nobody would ever start
                  // trying.
                  model.addStock(PotentialAdopters, 10000.0)
                       .addStock(FreeSkeptical, 0.0)
                       .addStock(FreeForever, 0.0)
                       .addStock(PaidSkeptical, 0.0)
                       .addStock(PaidForever, 2.0);

        final String TotalAdopters = "TotalAdopters";
        final String TotalPeople = "TotalPeople";
        // TotalPeople sums only the five people stocks, so the Reserves stock added later is not
        // counted.
        model.addVariable(TotalPeople, () -> model.get(PotentialAdopters) +
                                             model.get(FreeSkeptical) +
                                             model.get(FreeForever) +
                                             model.get(PaidSkeptical) +
                                             model.get(PaidForever));
        model.addVariable(TotalAdopters, () -> model.get(TotalPeople) - model.get(PotentialAdopters));

        // Each of these names must have been added to parameters, or getNumber fails.
        final Double P_TryFreePerWoM = parameters.getNumber("P_TryFreePerWoM");
        final Double ContactsPM = parameters.getNumber("ContactsPM");
        final Double FractionAbandonFree = parameters.getNumber("FractionAbandonFree");
        final Double FractionStayFree = parameters.getNumber("FractionStayFree");
        final Double FractionTryPaid = parameters.getNumber("FractionTryPaid");
        final Double FractionAbandonPaid = parameters.getNumber("FractionAbandonPaid");
        final Double FractionStayPaid = parameters.getNumber("FractionStayPaid");
        // Word-of-mouth rate is adopters × contacts × chance to try × the share of people still
        // potential. At the start that is 2 × 2.0 × 0.1 × 10000/10002 ≈ 0.4 people a month.
        // Math.max keeps this flow from running backwards.
        model.addFlow(fTryFree).from(PotentialAdopters).to(FreeSkeptical)
             .at((potentialAdopters, fs) -> Math.max(0.0, model.get(TotalAdopters) *
                                                          ContactsPM *
                                                          P_TryFreePerWoM *
                                                          potentialAdopters / model.get(TotalPeople)));

        // The three outflows from FreeSkeptical are fractions of its stock per month. With main's
        // values 0.8 + 0.19 + 0.01 = 1.0, so the whole stock turns over about once a month.
        model.addFlow(fAbandonFree).from(FreeSkeptical).toVoid()
             .at((freeSkeptical, v) -> freeSkeptical * FractionAbandonFree);

        model.addFlow(fFreeForever).from(FreeSkeptical).to(FreeForever)
             .at((freeSkeptical, ff) -> freeSkeptical * FractionStayFree);
        model.addFlow(fTryPaid).from(FreeSkeptical).to(PaidSkeptical)
        .at((freeSkeptical, ps) -> freeSkeptical * FractionTryPaid);

        // PaidSkeptical either reverts to FreeForever or becomes PaidForever; main's values of 0.8
        // and 0.2 also sum to 1.0.
        model.addFlow(fAbandonPaidRevertToFree).from(PaidSkeptical).to(FreeForever)
             .at((paidSkeptical, ff) -> paidSkeptical * FractionAbandonPaid);
        model.addFlow(fPaidForever).from(PaidSkeptical).to(PaidForever)
             .at((paidSkeptical, pf) -> paidSkeptical * FractionStayPaid);

        final String Reserves = "Reserves";
        final String fIncome = "income from paid people";
        final String fExpenses = "expenses";

        final Double IncomePerPayingPerson = 10.0;
        final Double InfrastructureCostPerPerson = 0.1;

        model.addStock(Reserves, 1000.0);
        // Income is $10 a month per paying person, skeptical or committed. At the start that is 10
        // × 2 = $20 a month, against expenses of 0.1 × 2 = $0.20.
        model.addFlow(fIncome).fromVoid().to(Reserves)
             .at((v, r) -> IncomePerPayingPerson * (model.get(PaidSkeptical) + model.get(PaidForever)));
        model.addFlow(fExpenses).from(Reserves).toVoid()
             .at((r, v) -> InfrastructureCostPerPerson * model.get(TotalAdopters));

        engine.start();

        // Reports at days 0, 7, ..., 364; engine time is in months.
        for(double day = 0; day < 365.0; day += 7.0){
            // engine.time() / Day converts back to days for printing, and model.get with a flow
            // name yields that flow's current rate, printed as per month.
            engine.runUntil(day * Day);
            System.out.println(String.format("[%5.1f] " +
                           "Reserves: $%10.2f Income: $%6.2f PM Expenses: $%6.2f PM | " +
                           "PA: %.1f FS: %.1f FF: %.1f PS: %.1f PF: %.1f",
                           engine.time() / Day,
                           model.get(Reserves), model.get(fIncome), model.get(fExpenses),
                           model.get(PotentialAdopters),
                           model.get(FreeSkeptical), model.get(FreeForever),
                           model.get(PaidSkeptical), model.get(PaidForever)));
        }
    }

    public static void main(String[] args)
            throws Throwable {
        Parameters parameters = new Parameters();
                   parameters.add("P_TryFreePerWoM", 0.1)
                             .add("ContactsPM", 2.0)
                             .add("FractionAbandonFree", 0.8)
                             .add("FractionStayFree", 0.19)
                             .add("FractionTryPaid", 0.01)
                             .add("FractionAbandonPaid", 0.8)
                             .add("FractionStayPaid", 0.2);
        FreemiumBassDiffusion model = new FreemiumBassDiffusion(parameters);

        // Blocks on standard input before the model is built.
        System.out.println("Hit any key to start.");
        System.in.read();
        model.run();
    }

    public FreemiumBassDiffusion(Parameters parameters){
        this.parameters = parameters;
    }

    public Parameters getParameters(){return parameters;}
}
